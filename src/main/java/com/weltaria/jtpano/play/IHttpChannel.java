package com.weltaria.jtpano.play;

/**
 * The channel ImageLoader may be given for its requests.
 */
public interface IHttpChannel {
}
