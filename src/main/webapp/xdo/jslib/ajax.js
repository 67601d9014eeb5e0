/* Report viewer: follows a running report and cancels it (uses xdoRequest of xdo.js). */

/** Asks runstatus.jsp every 2 seconds whether the report still runs; hides the clock when not. */
function runStatusCheck(url, n) {
  xdoRequest(url, function (status, text) {
    var running = status == 200 && text.indexOf("running") >= 0;
    // The report request may not have reached the server at the first check.
    if (running || (status == 200 && n == 0)) {
      setTimeout("runStatusCheck('" + url + "', " + (n + 1) + ")", 2000);
    } else {
      var clock = document.getElementById("xdoLoading");
      if (clock) clock.style.display = "none";
    }
  });
}

/** Cancels the running report: the server forgets it and the output frames stop loading. */
function cancleRequest(url) {
  xdoRequest(url, null);
  var frames = ["xdo-report-body", "xdo-bin-body", "xdo-message"];
  for (var i = 0; i < frames.length; i++) {
    var f = document.getElementById(frames[i]);
    if (f) {
      try { f.contentWindow.stop(); } catch (e) {}
      if (frames[i] == "xdo-message") f.style.display = "none";
    }
  }
  var clock = document.getElementById("xdoLoading");
  if (clock) clock.style.display = "none";
  return false;
}
