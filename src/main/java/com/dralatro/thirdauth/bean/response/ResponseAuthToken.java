/*
 * Binds the reply payload type to GrantedAuthToken.
 */
package com.dralatro.thirdauth.bean.response;

import com.dralatro.thirdauth.bean.network.GrantedAuthToken;

public class ResponseAuthToken extends Response<GrantedAuthToken> {

}
