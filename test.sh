#!/bin/sh
# From a clean clone: Debian's aapt and android-framework-res when missing, then build and run all tests.
set -eu
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res
fi
exec mvn -B -ntp test "$@"
