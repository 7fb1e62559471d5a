package pipeline;

import app.effect.Dimensions;

/**
 * What the frames come from: the size they all have.
 */
public interface ImageSource {
    Dimensions getSize();
}
