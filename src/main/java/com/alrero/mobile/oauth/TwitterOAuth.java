/*
 * Builds an OAuth 1.0 Authorization header signed with HMAC-SHA1. buildAuthHeader makes a nonce
 * and a timestamp in seconds. It joins the oauth fields and any extra request parameters with "&"
 * and signs METHOD&url&parameters with the key consumerSecret&tokenSecret. It then builds the
 * parameter string again, this time with ", ", the quoted signature and no extra parameters, to
 * form the header. The same nonce and timestamp go into both strings, which the receiver needs to
 * recompute the signature.
 */
package com.alrero.mobile.oauth;

import com.alrero.mobile.backup2.StringUtils;
import com.codename1.g.t;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class TwitterOAuth {

    public static String buildAuthHeader(String method, String url, String token, String tokenSecret,
            String parameters, String consumerKey, String consumerSecret) {
        String oauth_nonce = generateNonce();
        // Seconds, not milliseconds: 12,345 ms gives "12".
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000);
        
        String signatureBase = buildParameterString(oauth_nonce, null, oauth_timestamp, token, parameters, consumerKey);
        String oauth_signature = t.a(generateSignature(method, url, signatureBase, consumerSecret, tokenSecret));
        
        // Passing null parameters keeps the request parameters out of the header; they only enter
        // the signed string.
        return "OAuth " + buildParameterString(oauth_nonce, oauth_signature, oauth_timestamp, token, null, consumerKey);
    }

    private static String generateSignature(String method, String url, String parameters, String consumerSecret,
            String tokenSecret) {
        try {
            String signatureBase = buildSignatureBase(method, url, parameters);
            String signingKey = consumerSecret + "&" + tokenSecret;
            
            SHA1Digest md = new SHA1Digest();
            HMac hmac = new HMac(md);
            hmac.init(new KeyParameter(signingKey.getBytes()));
            try {
                hmac.update(signatureBase.getBytes("UTF-8"), 0, signatureBase.getBytes("UTF-8").length);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] out = new byte[md.getDigestSize()];
            hmac.doFinal(out, 0);
            return com.codename1.r.a_2.b(out);
        } catch (Exception e) {
            throw new RuntimeException("[Twitter.generateOAuthSignature] " + e.getMessage());
        }
    }

    private static String generateNonce() {
        String nonce = com.codename1.r.a_2.b(String.valueOf(new SecureRandom().nextDouble()).getBytes());

        nonce = StringUtils.replace(nonce, "=", "");
        // Pads with '0' up to 32 characters; a longer value is kept whole.
        while (nonce.length() < 32) {
            nonce += "0";
        }

        return nonce;
    }

    private static String buildSignatureBase(String method, String url, String parameters) {
        // The method is upper-cased, so "post" is signed as "POST".
        return method.toUpperCase() + "&" + t.a(url) + "&" + t.a(parameters);
    }

    private static String buildParameterString(String nonce, String signature, String timestamp, String token,
            String parameters, String consumerKey) {
        String delimiter = "&";
        // A signature switches to the header form, with ", " between fields and the signature
        // value in quotes; without one the "&" form is used for the signed string.
        if (signature != null && !"".equals(signature)) {
            delimiter = ", ";
        }

        //parameters must be sorted in ASCII order(e.g. !"#$%&'()*+,-./09:;<=>?@AZ[\]^_`azAZ{|}~)
        String parameterString = "oauth_consumer_key=" + consumerKey;
        parameterString += delimiter + "oauth_nonce=" + nonce;
        if (signature != null && !"".equals(signature)) {
            parameterString += delimiter + "oauth_signature=\"" + signature + "\"";
        }
        parameterString += delimiter + "oauth_signature_method=" + "HMAC-SHA1";
        parameterString += delimiter + "oauth_timestamp=" + timestamp;
        parameterString += delimiter + "oauth_token=" + token;
        parameterString += delimiter + "oauth_version=" + "1.0";
        // Extra parameters take their place in the ASCII order among the others.
        if (parameters != null && !"".equals(parameters)) {
            // String sorting compares char codes, which for ASCII gives the required order. An
            // added "count=5" lands before every oauth_ field because 'c' sorts before 'o'.
            String[] sorted = (parameterString + delimiter + parameters).split(delimiter);
            java.util.Arrays.sort(sorted);
            parameterString = String.join(delimiter, sorted);
        }

        return parameterString;
    }
    
}
