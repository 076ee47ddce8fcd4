/*
 * Const values are inlined where they are read, so checks see a release build.
 */
package easy.launcher

/** What the Android build would generate for this release build. */
object BuildConfig {
    const val DEBUG = false
    const val BUILD_TYPE = "release"
}
