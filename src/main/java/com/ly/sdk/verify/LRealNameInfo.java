/*
 * Keeps whether a user has passed real-name checks and the user's age, and maps the pair to one of
 * five age-type constants.
 */
package com.ly.sdk.verify;

import com.ly.sdk.log.Log;

/**
 * A user's real-name state as the LY server holds it; the age type follows from the age.
 */
public class LRealNameInfo {

    public static final int AGE_TYPE_UN_REALNAME = 0;
    public static final int AGE_TYPE_CHILD = 1;// 未满8周岁
    public static final int AGE_TYPE_TEEN = 2;// 8至15周岁
    public static final int AGE_TYPE_YOUTH = 3;// 16至17周岁
    public static final int AGE_TYPE_ADULT = 4;// 成年

    private final boolean realname;
    private final int age;

    public LRealNameInfo(boolean realname, int age) {
        this.realname = realname;
        this.age = age;
    }

    public boolean isRealname() {
        return realname;
    }

    public int getAge() {
        return age;
    }

    /**
     * The checks run in order and the first bound the age falls under wins. An unverified user is
     * type 0 at any age. A verified 7 gives CHILD, 8 to 15 give TEEN, 16 and 17 give YOUTH, and 18
     * or more give ADULT. A negative age counts as CHILD.
     */
    public int getRealNameAgeType() {
        if (!realname) {
            return AGE_TYPE_UN_REALNAME;
        } else if (age < 8) {
            return AGE_TYPE_CHILD;
        } else if (age < 16) {
            return AGE_TYPE_TEEN;
        } else if (age < 18) {
            return AGE_TYPE_YOUTH;
        }
        return AGE_TYPE_ADULT;
    }

    public void debugRealNameType() {
        Log.d("LYSDK", "realname=" + realname + " age=" + age + " ageType=" + getRealNameAgeType());
    }
}
