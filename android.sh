#!/usr/bin/env bash
# Run by Maven (generate-sources). Fetches the AARs and jars of libs.txt, each without its own
# dependencies (their POM ranges clash), unpacks their classes into target/classes, links
# src/main/res and the AARs' res with Debian's aapt into target/resources.ap_, writes R for the
# app and for each library package, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target A=$PWD/target/aar
if [ ! -f "$A/done" ]; then
  rm -rf "$A"; mkdir -p "$A/lib" "$A/x" "$T/classes"
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    while read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < libs.txt
    echo '</dependencies></project>'; } > "$A/pom.xml"
  mvn -q -B -f "$A/pom.xml" dependency:copy-dependencies -DoutputDirectory="$A/lib"
  for f in "$A"/lib/*; do
    case $f in
      *.jar) unzip -qo "$f" -x 'META-INF/*' -d "$T/classes" ;;
      *.aar) d=$A/x/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"; done ;;
    esac
  done
  # What aapt 10 (API 29) rejects in newer resources, rewritten with the same meaning.
  rm -rf "$A"/x/*/res/*-v3[0-9]* "$A"/x/*/res/*-v[4-9][0-9]*
  find "$A/x" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's#<dimen name="m3_fab_corner_size">30%</dimen>#<fraction name="m3_fab_corner_size">30%</fraction>#' -e 's#@dimen/m3_fab_corner_size#@fraction/m3_fab_corner_size#' -e 's/android:lStar/lStarCompat/g'
  find "$A/x" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 sed -i 's#"@id/#"@+id/#g'
  mkdir -p "$A/x/lstar/res/values"
  echo '<resources><attr name="lStarCompat" format="float"/></resources>' > "$A/x/lstar/res/values/values.xml"
  touch "$A/done"
fi
res=() pkgs=()
for d in "$A"/x/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
rm -rf "$T/r"; mkdir -p "$T/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" -F "$T/resources.ap_"
R=$T/r/com/obvizo/v2/R.java
sed -i 's/public static final class/public static class/' "$R"
# Library code reads its own R: each is an empty subclass of the app's R classes.
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  mkdir -p "$T/r/${p//.//}"
  { echo "package $p; public final class R {"
    grep -o 'public static class [a-z]*' "$R" | awk '{print "public static class " $4 " extends com.obvizo.v2.R." $4 " {}"}'
    echo "}"; } > "$T/r/${p//.//}/R.java"
done
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.obvizo.v2\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
