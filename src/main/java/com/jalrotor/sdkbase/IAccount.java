/*
 * Account calls an SDK may override. The defaults do nothing, report not logged in and return
 * empty strings.
 */
package com.jalrotor.sdkbase;

public interface IAccount {
  default void login(int sdkType) {}

  default void logout(int sdkType) {}

  default boolean isLogin() {
    return false;
  }

  default String getToken() {
    return "";
  }

  default String getID() {
    return "";
  }

  default String getName() {
    return "";
  }
}
