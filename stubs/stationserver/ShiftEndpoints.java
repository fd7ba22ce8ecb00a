// Stand-in station server: the shift close (class knot) endpoints.
package stationserver;

class ShiftEndpoints {

	static void register(final StationServer server) {
	}
}
