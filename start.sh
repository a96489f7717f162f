#!/bin/bash
# Starts the app in its host (Robolectric) against the server replacements in stubs/: prints the texts of
# each screen it shows and, where Robolectric's native graphics loads (x86_64), writes their screenshots.
cd "$(dirname "$0")"
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -Dstyle.color=never test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode 2>&1 \
	| grep -vE '^\[(INFO|WARNING)\]|^$|^WARNING: |^Invalid ID 0x0+\.$|^\[Robolectric\] WARN: Android SDK 3[67] '
exit ${PIPESTATUS[0]}
