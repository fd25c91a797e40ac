package com.jalrotor.sdkbase;

public interface IAccount {
  void login(int sdkType);

  void logout(int sdkType);

  boolean isLogin();

  String getToken();

  String getID();

  String getName();
}
