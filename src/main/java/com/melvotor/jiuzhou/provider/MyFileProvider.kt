/*
 * Subclasses androidx FileProvider without adding or overriding anything.
 */
package com.melvotor.jiuzhou.provider

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider()
