/*
 * Declares a Fragment with no overrides, so it creates no view of its own.
 */
package com.app.bart.ui.mainHome

import androidx.fragment.app.Fragment

class EmptyFragment : Fragment()
