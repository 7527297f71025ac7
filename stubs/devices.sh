#!/usr/bin/env bash
# Stand-in for a desktop's display and sound card: Xvfb for the screen, and a PulseAudio
# null sink whose monitor is the default capture source, so the line-in hears the music
# that plays. Java Sound reaches both through ALSA's pulse plugin. On a real desktop
# (DISPLAY set, a sound server answering) it starts nothing.
# Usage: stubs/devices.sh COMMAND [ARGS...]
pids=()
need=()
command -v Xvfb >/dev/null || need+=(xvfb)
command -v pulseaudio >/dev/null || need+=(pulseaudio)
[ -e /usr/share/alsa/alsa.conf.d/pulse.conf ] || need+=(libasound2-plugins)
if [ ${#need[@]} -gt 0 ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${need[@]}" >/dev/null || exit 1
fi
if [ -z "$DISPLAY" ]; then
	n=99
	while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
	Xvfb :$n -screen 0 1024x768x24 -nolisten tcp >/dev/null 2>&1 &
	pids+=($!)
	export DISPLAY=:$n
	while [ ! -e /tmp/.X11-unix/X$n ] && kill -0 $! 2>/dev/null; do sleep 0.1; done
fi
if ! pactl info >/dev/null 2>&1; then
	pulseaudio -n --exit-idle-time=-1 --load=module-null-sink --load=module-native-protocol-unix >/dev/null 2>&1 &
	pids+=($!)
	until pactl info >/dev/null 2>&1 || ! kill -0 $! 2>/dev/null; do sleep 0.1; done
fi
"$@"
status=$?
[ ${#pids[@]} -gt 0 ] && kill "${pids[@]}" && wait "${pids[@]}" 2>/dev/null
exit $status
