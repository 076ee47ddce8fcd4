package easy.launcher.welcome

import easy.launcher.Launcher
import easy.launcher.R

/** The welcome wizard: finishing it opens the Launcher. */
class WelcomeWizardActivity : WelcomeStepActivity(
    R.string.welcome_wizard_message, R.string.welcome_wizard_finish, "welcome_complete", Launcher::class
)
