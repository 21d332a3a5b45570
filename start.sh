#!/bin/sh
# Start the app for a person: builds, then runs the launcher activity under Robolectric, writes a PNG
# of the screen (target/screen.png unless given), prints the view tree and reads typed commands:
#   click ID|TEXT, type ID TEXT, back, menu ID, rotate land|port, camera LINE, alarm, notification, wait MS, shot FILE, dump, quit
# usage: ./start.sh [ActivityClass] [out.png]
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test -Dmdep.excludeTypes=aar
exec java -Dshow.interactive=true -Dshow.qualifiers=w360dp-h640dp-xhdpi $SHOW_OPTS \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
    com.obnebex.tools.StartApp "${1:-com.obnebex.gopro.view.activities.SplashActivity}" "${2:-target/screen.png}"
