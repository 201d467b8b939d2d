package com.college.school.management.mydiary.ui.parent.fragment

/**
 * Private top-level constants are scoped to this file, so they do not clash with identical names
 * in sibling files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
