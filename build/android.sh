#!/usr/bin/env bash
# The Android part of the Maven build (run by maven-antrun-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the class path
# (target/classes), makes their res readable for Debian's aapt v1, runs aapt over the app's and the AARs'
# res and assets (R classes + resources.ap_, which Robolectric loads), and builds the native
# libforeignauth stand-in from stubs/foreignauth with gcc.
set -euo pipefail
T=$1 JDK=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
rm -rf "$X" "$T/ids" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/ids/values" "$T/test-aar/monitor"
unzip -qo "$T/test-aar/monitor.aar" classes.jar -d "$T/test-aar/monitor"

res=() pkgs=(com.dralatro.adblock_debug com.lxj.xpopup)
for a in "$T"/aar/*.aar; do
  d=$X/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qn "$j" -d "$T/classes"; fi
  done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.viewpager2's R is hand-written in the sources; aapt must not write another.
  if [ -n "$p" ] && [ "$p" != androidx.viewpager2 ]; then pkgs+=("$p"); fi
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on a redeclared android: attribute.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
done

# Every @+id of the app's and the AARs' layouts, declared up front for forward @id references.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$ROOT/src/main/res" "$X" --include='*.xml' | sed 's#@+id/##' | sort -u |
    sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" -A "$ROOT/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -S "$ROOT/src/main/res" -S "$T/ids" "${res[@]}"

gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  -o "$T/native/libforeignauth.so" "$ROOT/stubs/foreignauth/foreignauth.c"
