#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework resources), brings the stub server up, builds and runs the tests.
# With arguments, they go to Maven in place of "test" (tools/start.sh runs the launcher this way).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B "${@:-test}"
