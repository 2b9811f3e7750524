#!/usr/bin/env bash
# Does the Android build steps that Maven has no plugin for: puts the classes of the AARs on the
# classpath, makes their resources readable by Debian's aapt (v1), compiles all resources into
# target/resources.ap_ (read by Robolectric) and writes R for the app and for each library.
set -euo pipefail
T=$1; G=$T/generated-sources/r; W=$T/aar-work
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$W" "$G"; mkdir -p "$W/main" "$W/test" "$G" "$T/classes" "$T/test-classes"

unpack() { # aar, work dir, classes dir
  local d=$2/$(basename "$1" .aar)
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$3"
  done
  rm -rf "$3/module-info.class" "$3/META-INF/versions"
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$W/main" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$W/test" "$T/test-classes"
done

# aapt v1 reads none of the resources newer than Android 10, nor the aapt2-only syntax below.
find "$W"/main/*/res -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
find "$W"/main/*/res -name '*.xml' -print0 | xargs -0 perl -0 -i -pe '
  BEGIN { for my $f (@ARGV) { open my $h, "<", $f; local $/; my $s = <$h>;
    while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } } }
  1 while s/\@macro\/([\w.]+)/$m{$1}/g;
  s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
  s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
  s/"\@id\//"\@+id\//g;
  s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;'

# A second framework package that declares android:attr/lStar (Android 12) with its real id.
mkdir -p "$W/lstar/res/values"
echo '<manifest package="android"/>' > "$W/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$W/lstar/res/values/public.xml"
aapt package -f -x -M "$W/lstar/AndroidManifest.xml" -S "$W/lstar/res" -I "$FRAMEWORK" -F "$W/lstar.apk"

RES=(-S src/main/res)
for r in "$W"/main/*/res; do RES+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I "$FRAMEWORK" -I "$W/lstar.apk" -J "$G" -F "$T/resources.ap_"

# Library code reads its own R: each one's nested classes inherit the app's fields.
APP_R=$(find "$G" -name R.java); APP_PKG=$(sed -n 's/^package \(.*\);/\1/p' "$APP_R")
sed -i 's/public static final class/public static class/' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' "$APP_R")
for d in "$W"/main/*; do
  [ -d "$d/res" ] && [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$G/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$G/${pkg//.//}/R.java"
done
