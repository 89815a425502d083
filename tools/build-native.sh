#!/usr/bin/env bash
# Builds the stand-in for the app's native key library (stubs/api-keys/api_keys.c) into
# <basedir>/target/native/libapi-keys.so, which ValmeraApplication loads with
# System.loadLibrary("api-keys"); the JVM must run with -Djava.library.path=<basedir>/target/native.
# Idempotent: the library is rebuilt only when it is missing or older than its source.
# Usage: tools/build-native.sh <basedir>
set -euo pipefail

BASEDIR=${1:?usage: build-native.sh <basedir>}
SRC="$BASEDIR/stubs/api-keys/api_keys.c"
OUT_DIR="$BASEDIR/target/native"
OUT="$OUT_DIR/libapi-keys.so"

command -v gcc >/dev/null 2>&1 || { echo "build-native.sh: gcc not found; install it (apt-get install -y gcc)" >&2; exit 1; }
[ -f "$SRC" ] || { echo "build-native.sh: missing $SRC" >&2; exit 1; }

# JNI headers: from JAVA_HOME, or else from the JDK that owns the javac on PATH.
if [ -z "${JAVA_HOME:-}" ]; then
  JAVAC=$(command -v javac) || { echo "build-native.sh: JAVA_HOME is unset and javac is not on PATH" >&2; exit 1; }
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$JAVAC")")")
fi
[ -f "$JAVA_HOME/include/jni.h" ] && [ -f "$JAVA_HOME/include/linux/jni_md.h" ] \
  || { echo "build-native.sh: no JNI headers under $JAVA_HOME/include (is JAVA_HOME a full JDK?)" >&2; exit 1; }

mkdir -p "$OUT_DIR"
if [ ! -f "$OUT" ] || [ "$SRC" -nt "$OUT" ]; then
  gcc -shared -fPIC -O2 -Wall \
      -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
      -o "$OUT.tmp" "$SRC"
  mv -f "$OUT.tmp" "$OUT"
  echo "build-native.sh: built $OUT"
fi
