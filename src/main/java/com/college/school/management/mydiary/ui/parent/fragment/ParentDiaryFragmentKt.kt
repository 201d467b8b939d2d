@file:JvmName("ParentDiaryFragmentKt")

package com.college.school.management.mydiary.ui.parent.fragment

/**
 * Private to this file, so only code in this file can use these keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
