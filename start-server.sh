#!/usr/bin/env bash
# Lays out a new server folder from the built jars and starts the stand-in server in it, reading
# standard input: EndChat and the PlaceholderAPI stand-in go to plugins/, the module jars
# (004_groups, not the older 005_groups) to plugins/EndChat/modules/. A folder laid out before
# (EndChat's jar in plugins/) starts as it is, so jars the owner swapped or removed stay so.
# Usage: ./start-server.sh [folder]   (default: server)
set -e
root=$(cd "$(dirname "$0")" && pwd)
dir=${1:-server}
if [ ! -e "$dir/plugins/EndChat-2.3.5.jar" ]; then
    mkdir -p "$dir/plugins/EndChat/modules"
    cp "$root/001_endchat/target/EndChat-2.3.5.jar" "$root/stubs/placeholderapi/target/PlaceholderAPI.jar" "$dir/plugins/"
    for part in 002_analytics 004_groups 006_gui 007_mentions 008_moderation 009_punishments 010_social 011_utility; do
        cp "$root/$part"/target/endchat-*.jar "$dir/plugins/EndChat/modules/"
    done
fi
cd "$dir" && exec java -jar "$root/stubs/server/target/standin-server.jar"
