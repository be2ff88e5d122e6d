#!/bin/sh
# Starts the station (001_spo jar, built by mvn package) with the device stand-ins of stubs/: the usb4java stand-in
# (stubs/usb4java, compiled here and put on the class path before the jar's own libraries) and the drive-listing
# commands (stubs/bin first on PATH). Run from the station's working folder; arguments go to the station, e.g.
#   stubs/run-station.sh --server.port=8083
# Cameras: stubs/bin/stubcam; the lock board: stubs/lockboard.py (start it first). SPO_STUB_DIR: default /tmp/spo-stub
S=$(cd "$(dirname "$0")" && pwd)
export SPO_STUB_DIR="${SPO_STUB_DIR:-/tmp/spo-stub}" PATH="$S/bin:$PATH"
mkdir -p "$SPO_STUB_DIR/usb" "$SPO_STUB_DIR/cameras"
javac -nowarn -d "$SPO_STUB_DIR/classes" "$S"/usb4java/org/usb4java/*.java || exit 1
exec java -cp "$SPO_STUB_DIR/classes:$(ls "$S"/../001_spo/target/spo-*.jar | head -1)" \
  org.springframework.boot.loader.JarLauncher "$@"
