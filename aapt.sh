#!/usr/bin/env bash
# Puts the classes of the AAR libraries on the class paths and makes R and the binary resources
# with Debian's aapt. Called by Maven (generate-sources) with the build directory.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, folder its classes go to
  local name dir
  name=$(basename "$1" .aar); dir="$T/aar/$name"
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
  done
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    # aapt1 reads no aapt2-era syntax: rewrite a copy of the library's res for it.
    mkdir -p "$dir/res1"
    (cd "$dir/res" && find . -type f) | while read -r f; do
      case "$f" in ./*-v3[0-9]*/*|./*-v[4-9][0-9]*/*) continue;; esac
      mkdir -p "$dir/res1/$(dirname "$f")"
      case "$f" in
        ./values*/*.xml) sed -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
            -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
            "$dir/res/$f" > "$dir/res1/$f";;
        *.xml) sed -e 's/="@id\//="@+id\//g' "$dir/res/$f" > "$dir/res1/$f";;
        *) cp "$dir/res/$f" "$dir/res1/$f";;
      esac
    done
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 > "$dir/package"
  fi
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

args=(); packages=""
for dir in "$T"/aar/*/; do
  [ -f "$dir/package" ] || continue
  args+=(-S "$dir/res1"); packages="$packages:$(cat "$dir/package")"
done
mkdir -p "$T/assets"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${args[@]}" -A "$T/assets" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${packages#:}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.norritia.uktvlistings
PROPS
