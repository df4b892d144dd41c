// Analytics settings; MSMAnalytics reads the "var name = value;" lines.
// They point at the stand-in receiver on this machine (see README).
var analyticsUrl = "http://localhost:8765";
var analyticsVersion = "1";
