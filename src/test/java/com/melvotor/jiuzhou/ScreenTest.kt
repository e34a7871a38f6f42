/*
 * JUnit runs this after each test of every subclass, detaching the windows of the screens that
 * test opened.
 */
package com.melvotor.jiuzhou

import org.junit.After

/** A test that opens screens: they are closed after it. */
abstract class ScreenTest {
    @After
    fun closeScreens() = Backend.closeScreens()
}
