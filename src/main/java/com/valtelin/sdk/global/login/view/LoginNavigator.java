/*
 * Declares screen-switch hooks whose defaults are empty, plus a holder of static counterparts that
 * take the navigator as an argument.
 */
package com.valtelin.sdk.global.login.view;

/**
 * Moves between the login, register, phone and email screens. Each call does nothing unless the
 * navigator overrides it.
 */
public interface LoginNavigator {

    default void showLoginView() {
    }

    default void showRegisterView() {
    }

    default void showPhoneLoginView() {
    }
    default void showEmailLoginView() {
    }
    default void onBackPressed() {
    }
    default void adjustAccountVerifyLayout() {
    }

    /**
     * Each static method here has an empty body, so a call neither touches the navigator nor
     * switches a screen, and a null argument is accepted.
     */
    public final static class LoginNavigatorImpls {
        public static void showLoginView(LoginNavigator loginNavigator) {

        }

        public static void showRegisterView(LoginNavigator loginNavigator) {

        }

        public static void showPhoneLoginView(LoginNavigator loginNavigator) {
        }

        public static void showEmailLoginView(LoginNavigator loginNavigator) {
        }

        public static void onBackPressed(LoginNavigator loginNavigator) {
        }

        public static void adjustAccountVerifyLayout(LoginNavigator loginNavigator) {
        }
    }
}
