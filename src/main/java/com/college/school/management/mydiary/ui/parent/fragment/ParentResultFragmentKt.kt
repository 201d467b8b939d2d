package com.college.school.management.mydiary.ui.parent.fragment

/**
 * Private to this file, so these names do not collide with the same constants elsewhere in the
 * package.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
