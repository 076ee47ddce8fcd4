package easy.launcher.welcome

import easy.launcher.R

/** The welcome screen: accepting the terms goes on to the wizard. */
class WelcomeActivity : WelcomeStepActivity(
    R.string.welcome_message, R.string.welcome_accept, "terms_accepted", WelcomeWizardActivity::class
)
