package geometry;

/**
 * The image that a {@link RectPositioner} lays out.
 */
public interface Target {
}
