/*
 * Native ad sizes, each with the height in dp that sets the view's minimum height.
 */
package formats

/** Native ad formats, in the order of the eetAdSize XML attribute; height in dp. */
enum class AdSize(val height: Float) {
    BANNER_50(50f),
    MEDIUM_RECTANGLE_250(250f),
}
