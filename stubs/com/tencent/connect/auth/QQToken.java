// Stand-in for the Tencent QQ Open SDK (com.tencent.connect.auth.QQToken): the token that the app hands to
// the share classes.
package com.tencent.connect.auth;

/**
 * Holds nothing here; the SDK's QQToken carries the app id, openid and access token.
 */
public class QQToken {
}
