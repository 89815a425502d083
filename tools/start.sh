#!/usr/bin/env bash
# Starts the app: the stand-in server, then the app under Robolectric from the manifest's
# launcher, and prints the screen it reaches (activity, title, visible texts).
#   tools/start.sh                                   # from the launcher
#   tools/start.sh co.valmera.app.SomeActivity k=v   # open a screen by intent, with extras
#                                                    # (k=n:5 int, k=b:true boolean, else string)
#   LOGIN=9000000001 tools/start.sh ...              # as that user, logged in by mobile OTP first
set -euo pipefail
cd "$(dirname "$0")/.."
activity=${1:-}
shift || true
extras=$(IFS=,; echo "$*")
mvn -B -q -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dactivity="$activity" -Dextras="$extras" -Dlogin="${LOGIN:-}" -DtrimStackTrace=true \
  -Dsurefire.useFile=false | grep -E '^(STUB_SERVER_URL|SCREEN|TITLE|TEXT) |»' || true
