/*
 * IntentService base that creates an AppAuth AuthorizationService in onCreate and disposes it in
 * onDestroy, logging any dispose error instead of throwing.
 */
package co.torrafen.fiskal.service;

import android.app.IntentService;

import co.torrafen.fiskal.FiskalApplicationBase;

import com.crash.report.ErrorReporter;

import net.openid.appauth.AuthorizationService;

public abstract class BaseIntentService extends IntentService {

  protected AuthorizationService authService;


  public BaseIntentService() {
    // The worker thread is named after this base class, so every subclass uses the same name.
    super(BaseIntentService.class.getSimpleName());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    authService = FiskalApplicationBase.createAuthService(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      authService.dispose();
    } catch (Exception e) {
      ErrorReporter.logException(e);
    }
  }
}
