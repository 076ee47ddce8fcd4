/*
 * Two prompts; the key string, not the constant name, identifies each.
 */
package config

/** The launcher's permission prompts, each with its remote config key. */
enum class LauncherPrompt(val key: String) {
    NOTIFICATION_PERMISSION("notification_permission_prompt"),
    LOCATION_PERMISSION("location_permission_prompt"),
}
