#!/usr/bin/env bash
# Unpack resolved AARs, run aapt once (R for app + every library package, binary resource apk),
# write com/android/tools/test_config.properties for Robolectric.
# usage: prepare-android.sh MAIN_DEPS TEST_AARS OUT GEN MANIFEST RES FRAMEWORK_RES AAPT ASSETS EXTRA_RES EXTRA_PACKAGES
set -euo pipefail
MAIN_DEPS=$1 TEST_DEPS=$2 OUT=$3 GEN=$4 MANIFEST=$5 RES=$6 FRAMEWORK_RES=$7 AAPT=${8:-aapt}
ASSETS=$9 EXTRA_RES=${10} EXTRA_PACKAGES=${11}   # project's assets, stubs' res/, R packages beside the manifest's

rm -rf "$OUT/aars" "$OUT/test-aars" "$OUT/jars" "$OUT/test-jars" "$GEN"
mkdir -p "$OUT/aars" "$OUT/test-aars" "$OUT/jars" "$OUT/test-jars" "$GEN" "$OUT/test-config/com/android/tools"

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # build-classpath file -> one path a line
app_pkg=$(pkg_of "$MANIFEST")
res_args=(-S "$RES" -S "$EXTRA_RES")   # aapt: the first -S wins, so app first, then AARs in Maven order
IFS=: read -ra packages <<< "$EXTRA_PACKAGES"
n=0

while IFS= read -r dep; do
  n=$((n + 1)); idx=$(printf '%03d' "$n")
  case "$dep" in
    *.aar)
      name=$(basename "$dep" .aar); dir="$OUT/aars/$name"
      mkdir -p "$dir"; unzip -qo "$dep" -d "$dir"
      [ -f "$dir/classes.jar" ] && cp "$dir/classes.jar" "$OUT/jars/$idx-$name.jar"
      for j in "$dir"/libs/*.jar; do [ -f "$j" ] && cp "$j" "$OUT/jars/$idx-$name-$(basename "$j")"; done
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
      pkg=$(pkg_of "$dir/AndroidManifest.xml")
      if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then packages+=("$pkg"); fi
      ;;
    *.jar)   # plain jars (annotations, lifecycle common)
      cp "$dep" "$OUT/jars/$idx-$(basename "$dep")"
      ;;
  esac
done < <(split "$MAIN_DEPS")

while IFS= read -r dep; do
  case "$dep" in
    *.aar)
      name=$(basename "$dep" .aar); dir="$OUT/test-aars/$name"
      mkdir -p "$dir"; unzip -qo "$dep" -d "$dir"
      [ -f "$dir/classes.jar" ] && cp "$dir/classes.jar" "$OUT/test-jars/$name.jar"
      ;;
  esac
done < <(split "$TEST_DEPS")

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
cmd=("$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" -A "$ASSETS" "${res_args[@]}"
     --extra-packages "$extra" -J "$GEN" -F "$OUT/resources.ap_")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"
"${cmd[@]}"

cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(cd "$(dirname "$MANIFEST")" && pwd)/$(basename "$MANIFEST")
android_resource_apk=$(cd "$OUT" && pwd)/resources.ap_
android_custom_package=$app_pkg
EOF
