package properties

import android.content.Context
import android.content.SharedPreferences

/** The user properties set so far (such as is_premium). */
fun userPropertiesOf(context: Context): SharedPreferences =
    context.getSharedPreferences("user_properties", Context.MODE_PRIVATE)
