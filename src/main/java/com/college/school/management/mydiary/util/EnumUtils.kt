/*
 * Groups the app's enums, and most of them pair each constant with a short string code.
 */
package com.college.school.management.mydiary.util

public object EnumUtils{
    val TAG = EnumUtils::class.simpleName

    /**
     * Callers read the string codes through value rather than through the constant names.
     */
    public enum class LoginType(val value:String) {
        MANUAL("0"),
        FACEBOOK("1"),
        GOOGLE("2")
    }

    public enum class DeviceType(val value:String) {
        ANDROID("0"),
        IOS("1")
    }

    public enum class GenderType(val value:String){
        MALE("M"),
        FEMALE("F"),
        OTHERS("O")
    }

    public enum class CartActionType {
        PLUS,
        MINUS
    }

    public enum class SortType {
        NONE,
        PRICE_HIGH_TO_LOW,
        PRICE_LOW_TO_HIGH,
        POPULAR,
        LATEST_ADDED,
        BEST_RATED
    }

}
