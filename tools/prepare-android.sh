#!/usr/bin/env bash
# Makes Android library AARs usable in a plain Maven build (no Gradle, no Android SDK):
#  * unpacks each AAR, copies its classes.jar (+ libs/*.jar) classes into target/classes
#    (compile/runtime AARs) or target/test-classes (test-only AARs), so kotlinc, javac,
#    kapt and surefire all see them;
#  * runs Debian's aapt over src/main/res + every AAR's res/ to generate R.java for the
#    app package and (via --extra-packages) every library package, plus resources.ap_,
#    and compiles those R.java files into target/classes;
#  * writes com/android/tools/test_config.properties so Robolectric finds the resources.
# Inputs: target/android/aar-main.txt and aar-test.txt, written by maven-dependency-plugin
# build-classpath (includeTypes=aar), in Maven's classpath order.
set -euo pipefail

BASEDIR=${1:-$(pwd)}
APP_PACKAGE=${2:-co.valmera.vs}
EXCLUDED=${3:-}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

T="$BASEDIR/target"
OUT="$T/android"
XDIR="$OUT/aars"
GEN="$OUT/r-src"
CLASSES="$T/classes"
TCLASSES="$T/test-classes"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
RES="$BASEDIR/src/main/res"
ASSETS="$BASEDIR/src/main/assets"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

# Start from an empty target/classes on every run: stale app classes from a previous run make
# dagger (via kapt) skip regenerating *_MembersInjector, which javac's incremental cleanup then deletes.
rm -rf "$CLASSES" "$T/kotlin-classes"
mkdir -p "$XDIR" "$GEN" "$CLASSES" "$TCLASSES"

# Stage the sources that compile: src/main/java less the pom's excluded.sources list
# (kotlin-maven-plugin has no exclude setting). Hard links keep this cheap.
STAGED="$T/staged-src"
rm -rf "$STAGED"; cp -al "$BASEDIR/src/main/java" "$STAGED"
for f in $EXCLUDED; do rm -f "$STAGED/co/valmera/app/$f"; done
# The activity graph injects only the screens that are in the build
GRAPH="$STAGED/co/valmera/app/di/component/ActivityGraph.java"
for f in $EXCLUDED; do
  cls=$(basename "$f"); cls=${cls%.*}
  [ -f "$GRAPH" ] && sed -i -E -e "/void inject\(([a-zA-Z0-9_]+\.)*${cls} /d" -e "/^import .*\.${cls};/d" "$GRAPH"
done
# The outside SDKs' stand-ins (stubs/sdk) are compiled with the app
cp -al "$BASEDIR/stubs/sdk/src/main/java/." "$STAGED/"
# The native api-keys stand-in, loaded by ValmeraApplication
bash "$BASEDIR/tools/build-native.sh" "$BASEDIR"
# View-binding classes and kotlinx.android.synthetic properties, generated from the layouts
python3 "$BASEDIR/tools/gen-bindings.py" "$BASEDIR/src/main/res" "$STAGED"

split_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }

# Rewrite AGP-generated library values XML into what aapt 1 (Debian's aapt 10) accepts:
#  <id name="x"/>                               -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/>  -> <attr name="android:alpha"/>  (in declare-styleable)
#  "@id/x" in layouts etc. (forward reference, aapt2 allows it) -> "@+id/x"
fix_res() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" (name="android:[^"]*")}{<attr $1}g;
    s{<attr (name="android:[^"]*") format="[^"]*"}{<attr $1}g;
  '
  find "$res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

# unpack one AAR into $XDIR/<name>, then its jars into the given class dir
unpack() { # aar classdir
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$XDIR/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    fix_res "$dir/res"
    touch "$dir/.done"
  fi
  local jars=()
  [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
  if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do [ -f "$j" ] && jars+=("$j"); done; fi
  for j in "${jars[@]}"; do
    unzip -qq -o "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null || unzip -qq -o "$j" -d "$dest"
  done
}

MAIN_AARS=$(split_list "$OUT/aar-main.txt")
ALL_AARS=$(split_list "$OUT/aar-test.txt")

RES_ARGS=(-S "$RES")
PKGS=()
for aar in $MAIN_AARS; do
  unpack "$aar" "$CLASSES"
  dir="$XDIR/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PKGS+=("$pkg")
done
for aar in $ALL_AARS; do
  case " $(echo $MAIN_AARS) " in *" $aar "*) continue;; esac
  unpack "$aar" "$TCLASSES"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --custom-package "$APP_PACKAGE" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# Compile the R classes once, straight into target/classes (aapt 1 writes the full symbol
# table into every --extra-packages R.java: ~2 MB each). Kept off the source roots, so
# kapt, kotlinc and javac only read the compiled classes.
find "$GEN" -name R.java > "$OUT/r-sources.txt"
javac --release 11 -nowarn -encoding UTF-8 -d "$CLASSES" @"$OUT/r-sources.txt"

mkdir -p "$TCLASSES/com/android/tools"
cat > "$TCLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "prepare-android: $(echo $MAIN_AARS | wc -w) AARs, R for $APP_PACKAGE + ${#PKGS[@]} library packages"
