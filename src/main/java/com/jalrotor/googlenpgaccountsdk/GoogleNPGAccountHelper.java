package com.jalrotor.googlenpgaccountsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalrotor.sdkbase.AbstractAccountImpl;
import com.jalrotor.sdkbase.EventListener;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.play.games.inputmapping.Input;

/**
 * Login state and the cached player are kept only in memory. Results go back through
 * listener.onLogin, with code 0 on success and nonzero codes on failure.
 */
public class GoogleNPGAccountHelper extends AbstractAccountImpl {
    private final static String TAG = "GoogleNPGAccountHelper";
    private Boolean isLogin = false;
    private Player currentPlayer;
    private static final String OAUTH_CLIENT_ID = "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com";

    public GoogleNPGAccountHelper(Activity activity, EventListener listener) {
        super(activity, listener);

        // The input mapping provider is registered before Play Games is initialized.
        // Initialization runs only on API level 19 and above.
        Input.getInputMappingClient(activity)
                .registerInputMappingProvider(new KeyInputMapProvider());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PlayGamesSdk.initialize(activity.getApplicationContext());
        }
    }

    @Override
    public int sdkType() {
        // This value is sent with every onLogin callback, and isSupportSDKType compares requests
        // against it.
        return 11;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * currentPlayer must be set before onLoginSuccess runs, because that method reads it without a
     * null check. A failed task and a null player both report code 1.
     */
    private void onGetPlayerInfo(Task<Player> task) {
        if (task.isSuccessful()) {
            Player result = task.getResult();
            if (result != null) {
                currentPlayer = result;

                Log.d(TAG, result.getDisplayName());
                Log.d(TAG, result.getPlayerId());
                Log.d(TAG, String.valueOf(result.getTitle()));
                if (result.getIconImageUri() != null) {
                    Log.d(TAG, result.getIconImageUri().toString());
                }

                onLoginSuccess();
            } else {
                // 플레이어 정보는 제대로 가져왔는데 이상한 경우
                onLoginFailed(1);
            }

        } else {
            onLoginFailed(1);
        }
    }

    private void requestToken(GamesSignInClient gamesSignInClient) {
        gamesSignInClient.requestServerSideAccess(OAUTH_CLIENT_ID, /* forceRefreshToken= */ true)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "serverAuthToken received");
                            onLoginFailed(6);
                        } else {
                            onLoginFailed(6);
                        }
                    }
                });
    }

    private void launchLogin(GamesSignInClient gamesSignInClient) {
        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                if (task.isSuccessful()) {
                    // 인증에는 성공했으니 플레이어 정보 가져오기
                    PlayGames.getPlayersClient(activity).getCurrentPlayer()
                            .addOnCompleteListener(new OnCompleteListener<Player>() {
                                @Override
                                public void onComplete(Task<Player> task) {
                                    onGetPlayerInfo(task);
                                }
                            });
                } else {
                    onLoginFailed(6);
                }
            }
        });
    }

    @Override
    public void login(int requestLoginSDKType) {
        // If already logged in, success is reported again from the cached player, with no Play
        // Games call.
        if (isLogin) {
            onLoginSuccess();
        } else {
            final GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
            gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    // Code 1 means the authentication check itself failed. A failed interactive
                    // sign-in in launchLogin reports 6 instead.
                    if (!task.isSuccessful()) {
                        onLoginFailed(1);
                    } else if (!task.getResult().isAuthenticated()) {
                        // 인증되지 않았으면 로그인 화면 띄우기
                        launchLogin(gamesSignInClient);
                    } else {
                        // Already authenticated, so the sign-in screen is skipped and the player
                        // is fetched directly.
                        PlayGames.getPlayersClient(activity).getCurrentPlayer()
                                .addOnCompleteListener(new OnCompleteListener<Player>() {
                                    @Override
                                    public void onComplete(Task<Player> task) {
                                        onGetPlayerInfo(task);
                                    }
                                });
                    }
                }
            });

        }
    }

    @Override
    public void logout(int sdkType) {
        // Only local state is cleared here. Nothing is sent to Play Games.
        isLogin = false;
        currentPlayer = null;
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getID() {
        // With no player cached, this returns an empty string instead of null.
        if (this.currentPlayer != null) {
            return this.currentPlayer.getPlayerId();
        } else {
            return "";
        }
    }

    @Override
    public String getName() {
        if (this.currentPlayer != null) {
            return this.currentPlayer.getDisplayName();
        } else {
            return "";
        }
    }

    @Override
    public boolean isSupportSDKType(int requestLoginSDKType) {
        return (sdkType() == requestLoginSDKType);
    }

    /**
     * The player must be non-null here. When the player has no icon, the avatar URL is an empty
     * string.
     */
    private void onLoginSuccess() {
        isLogin = true;
        String avatarImageURL;
        if (currentPlayer.hasIconImage()) {
            avatarImageURL = currentPlayer.getIconImageUri().toString();
        } else {
            avatarImageURL = "";
        }
        listener.onLogin(sdkType(), 0,
                currentPlayer.getPlayerId(), currentPlayer.getDisplayName(),
                "", avatarImageURL, "", null, 0);
    }

    private void onLoginFailed(int code) {
        // currentPlayer is not cleared here, so getID and getName keep returning any earlier
        // player after a failed login.
        isLogin = false;
        listener.onLogin(sdkType(), code,
                "", "", "", "", "", null, 0);
    }
}
