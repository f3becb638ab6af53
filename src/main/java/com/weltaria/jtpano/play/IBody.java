package com.weltaria.jtpano.play;

/**
 * A body shown by RenderView.
 */
public interface IBody {
}
