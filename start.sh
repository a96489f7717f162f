#!/bin/bash
# Starts the app in its host (Robolectric) against the server replacements in stubs/: prints the texts of
# each screen it shows and, where Robolectric's native graphics loads (x86_64), writes their screenshots.
cd "$(dirname "$0")"
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode \
	| grep -vE '^\[(INFO|WARNING)\]|^$|^WARNING: '
exit ${PIPESTATUS[0]}
