/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): the user a push registration is for.
 */
package com.efun.sdk.entrance.entity;

public class EfunPushEntity {

    private String store;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public static class BuildLogin {

        private final EfunPushEntity entity = new EfunPushEntity();

        public BuildLogin setStore(String store) {
            entity.store = store;
            return this;
        }

        public BuildLogin setUserId(String userId) {
            entity.userId = userId;
            return this;
        }

        public EfunPushEntity build() {
            return entity;
        }
    }
}
