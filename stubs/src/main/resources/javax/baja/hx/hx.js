/* Stand-in of the framework (stubs/): the browser script of hx pages. An event posts the page's form and runs the script that comes back. */
var hx = {
  setFormValue: function(name, value) {
    var f = document.getElementById('hx-form'), e = f.elements[name];
    if (!e) { e = document.createElement('input'); e.type = 'hidden'; e.name = name; f.appendChild(e); }
    e.value = value;
  },
  fireEvent: function(path, id, submit) {
    var data = new URLSearchParams(new FormData(document.getElementById('hx-form')));
    data.append('hx.event', id);
    if (submit) data.append('hx.submit', id);
    fetch(path, { method: 'POST', body: data, credentials: 'same-origin' })
      .then(function(r) { return r.ok ? r.text() : Promise.reject(r.status); })
      .then(function(js) { eval(js); })
      .catch(function(e) { console.log('hx event failed: ' + e); });
  },
  openDialog: function(title, html) {
    var d = document.getElementById('hx-dialog');
    d.innerHTML = '<div class="hx-dialog-title"></div>' + html;
    d.firstChild.textContent = title;
    d.style.display = 'block';
  },
  closeDialog: function() {
    var d = document.getElementById('hx-dialog');
    d.style.display = 'none';
    d.innerHTML = '';
  },
  submitDialog: function(path, id) {
    hx.fireEvent(path, id, true);
    hx.closeDialog();
  }
};
