package com.valtelin.sdk.sharehandler;

import com.valtelin.sdk.core.share.SocialType;

/**
 * Per-share settings. The handlers copy the host and secret key into the Bundle handed to each
 * platform manager.
 */
public interface AwardConfig {

  /**
   * get appHost
   *
   * @return app host
   */
  String getAppHost();

  /**
   * get secretKey
   *
   * @return secretKey
   */
  String getSecretKey();

  /**
   * whether support the operate
   *
   * @param socialType operate type
   * @return true if support
   */
  boolean isSupported(final SocialType socialType);
}
