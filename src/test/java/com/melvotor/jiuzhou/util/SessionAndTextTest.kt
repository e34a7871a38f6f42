/*
 * Checks how UserSession saves and clears a logged-in user, and TextUtil's phone-number check and
 * HTML tag removal. BaseApp is used as the Robolectric application.
 */
package com.melvotor.jiuzhou.util

import com.melvotor.baselib.common.BaseApp
import com.melvotor.jiuzhou.model.entity.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.melvotor.jiuzhou.ScreenTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class SessionAndTextTest : ScreenTest() {
    @Test
    fun aSavedLoginKeepsTokenAndUserAndLogoutDropsThem() {
        // The fifth constructor argument is the token that getAccessToken returns after saving.
        val user = User("7", "13800000001", "1", 3, "tok-abc", "张三", 2, 1, "", 0, "")
        UserSession.saveUser(user)
        assertTrue(UserSession.isLoggedIn())
        assertEquals("tok-abc", UserSession.getAccessToken())
        assertEquals(user, UserSession.getUser())
        UserSession.logout()
        assertFalse(UserSession.isLoggedIn())
        assertEquals("", UserSession.getAccessToken())
    }

    @Test
    fun phoneCheckAndHtmlStripping() {
        // Eleven digits starting with 1 match; ten digits or a leading 2 do not.
        assertTrue(TextUtil.isMatch("13812345678"))
        assertFalse(TextUtil.isMatch("1381234567"))
        assertFalse(TextUtil.isMatch("23812345678"))
        // Tags are removed, and their text and spaces are kept.
        assertEquals("第1题 选A", TextUtil.removeMatches("<p>第1题 <b>选A</b></p>"))
    }
}
