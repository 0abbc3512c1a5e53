// Shared by the place module's list pages: asks the place server for one of a place's lists
// (comment, photo, sale, groupon) by its uid. A place the server does not know is said in box; a
// list with items empties box and hands the answer to show; an empty list leaves box as it is.
function loadPlaceList(kind, uid, box, show) {
  var req = new XMLHttpRequest();
  req.onload = function () {
    var r = JSON.parse(req.responseText);
    if (r.errorCode != 0) {
      box.innerHTML = '<p class="empty">没有找到该地点</p>';
    } else if (r.list.length) {
      box.innerHTML = '';
      show(r);
    }
  };
  req.open('GET', 'https://client.map.example/place/v4/' + kind + '?uid=' + encodeURIComponent(uid || ''));
  req.send();
}
