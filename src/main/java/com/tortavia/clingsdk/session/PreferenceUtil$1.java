/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.tortavia.clingsdk.session;

class PreferenceUtil$1 {
}
