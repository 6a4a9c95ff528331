// Stand-in for the repackaged commons-lang3 that the app was built with: hands each call on to the
// served org.apache.commons.lang3.
package org.apache.commons.lang3.repacked;

public class RandomStringUtils {

    public static String randomAlphanumeric(int count) {
        return org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(count);
    }
}
