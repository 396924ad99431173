#!/usr/bin/env bash
# Starts the app: the launcher SplashScreen under Robolectric against the stub server, and reports each screen it reaches.
# Usage: tools/start.sh [email password]   (with a seeded user's email and password it logs in through the login screen)
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/test.sh -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dloja.email="${1:-}" -Dloja.password="${2:-}" -Dtest.redirect=false
