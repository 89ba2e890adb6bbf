#!/usr/bin/env bash
# Lays out a new server folder from the built jars and starts the stand-in server in it, reading
# standard input: EndChat and the PlaceholderAPI stand-in go to plugins/, the module jars
# (groups, not the older groups-legacy) to plugins/EndChat/modules/. A folder laid out before
# (EndChat's jar in plugins/) starts as it is, so jars the owner swapped or removed stay so.
# Usage: ./start-server.sh [folder]   (default: server)
set -e
root=$(cd "$(dirname "$0")" && pwd)
dir=${1:-server}
if [ ! -e "$dir/plugins/EndChat-2.3.5.jar" ]; then
    mkdir -p "$dir/plugins/EndChat/modules"
    cp "$root/endchat/target/EndChat-2.3.5.jar" "$root/stubs/placeholderapi/target/PlaceholderAPI.jar" "$dir/plugins/"
    for part in analytics groups gui mentions moderation punishments social utility; do
        cp "$root/$part"/target/endchat-*.jar "$dir/plugins/EndChat/modules/"
    done
fi
cd "$dir" && exec java -jar "$root/stubs/server/target/standin-server.jar"
