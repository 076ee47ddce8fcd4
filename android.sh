#!/bin/bash
# AARs (target/aar/*.aar, copied by maven-dependency-plugin) -> classes in target/classes,
# their res + src/main/res -> aapt 1 -> target/app.ap_ + R classes; tells Robolectric where the .ap_ is.
set -euo pipefail
T=target; M=src/main/AndroidManifest.xml; C=$T/classes
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP=$(pkg $M); rm -rf $T/aarx $T/r; mkdir -p $T/aarx $T/r $C/com/android/tools; S=(); P=()
for f in $T/aar/*.aar; do
  d=$T/aarx/$(basename $f .aar); unzip -qo $f classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d $d 2>/dev/null || [ $? = 11 ]
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' module-info.class -d $C 2>/dev/null || [ $? = 11 ]; done
  [ ! -d $d/res ] || S+=(-S $d/res); P+=($(pkg $d/AndroidManifest.xml))
done
# aapt 1 + API 29 framework: drop v30+ qualifiers, inline <macro>, <id> -> <item type="id">, no format on android: attrs,
# android:lStar -> own attr android_lStar (keeps R.styleable.*_android_lStar), % dimens as <item>, forward @id -> @+id
find $T/aarx -mindepth 3 -maxdepth 3 -type d -path '*/res/*-v3[0-9]*' -exec rm -rf {} +
perl -0pi -e 'BEGIN{for(glob("'$T'/aarx/*/res/values/*.xml")){open F,"<",$_; local $/; %m=(%m,<F>=~/<macro name="([^"]+)">([^<]*)</g)}}
  s#\s*<macro [^>]*>[^<]*</macro>##g; s#\@macro/(\w+)#$m{$1}#g; s#<id name=#<item type="id" name=#g;
  s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g;
  s#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="$1" type="dimen">$2</item>#g; s#"\@id/#"\@+id/#g' $(find $T/aarx -path '*/res/*.xml')
aapt package -f -m --auto-add-overlay -M $M -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" -J $T/r -F $T/app.ap_
# library R classes: nested classes extend the app's (JVM field resolution finds the inherited static fields)
R=$T/r/${APP//.//}/R.java; sed -i 's/public static final class/public static class/' $R
for p in $(printf '%s\n' "${P[@]}" com.ralvolia.core.iap com.ralvolia.core.customtabs com.ralvolia.core.ads | sort -u | grep -vx "$APP"); do
  mkdir -p $T/r/${p//.//}
  { echo "package $p; public final class R {"; sed -n "s/.*public static class \([a-z_]*\).*/public static class \1 extends $APP.R.\1 {}/p" $R; echo "}"; } > $T/r/${p//.//}/R.java
done
${JAVA_HOME:+$JAVA_HOME/bin/}javac -nowarn -encoding UTF-8 -d $C $(find $T/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$T/app.ap_" "$PWD/$M" "$APP" > $C/com/android/tools/test_config.properties
