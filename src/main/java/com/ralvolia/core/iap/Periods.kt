/*
 * Turns a Period into a plural string by its largest non-zero unit. Years and months win over
 * days, so P1Y6M reads as 1 year.
 */
package com.ralvolia.core.iap

import android.content.Context
import java.time.Period

/** A billing period in words, such as "1 month" or "7 days"; whole weeks read as weeks. */
fun getQuantityString(period: Period, context: Context): String {
    val resources = context.resources
    return when {
        period.years > 0 -> resources.getQuantityString(R.plurals.period_years, period.years, period.years)
        period.months > 0 -> resources.getQuantityString(R.plurals.period_months, period.months, period.months)
        // P14D gives 2 weeks; P10D and P0D fall through to days.
        period.days > 0 && period.days % 7 == 0 -> resources.getQuantityString(R.plurals.period_weeks, period.days / 7, period.days / 7)
        else -> resources.getQuantityString(R.plurals.period_days, period.days, period.days)
    }
}
