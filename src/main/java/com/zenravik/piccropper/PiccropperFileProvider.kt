/*
 * Subclasses FileProvider with no changes, giving this library a distinct provider class.
 */
package com.zenravik.piccropper

import androidx.core.content.FileProvider

class PiccropperFileProvider : FileProvider()
