#!/usr/bin/env bash
# Debian packages the Maven build needs (no Android SDK here): aapt v1 and the API 29
# framework-res.apk it links against. Idempotent; run as root (CI and sessions are root).
set -euo pipefail
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then exit 0; fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq aapt android-framework-res >/dev/null
