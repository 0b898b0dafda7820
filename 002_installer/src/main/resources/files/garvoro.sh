#!/bin/sh
# Starts GarvoRo from the folder it is installed in (props/ and configs/ are read from there).
cd "$(dirname "$0")" && exec java -jar garvoro.jar "$@"
