/*
 * Stand-in for the dTree JavaScript tree widget, which no served package provides. It offers only
 * what the output of the CMS example's TreeTag calls: new dTree(name), add(id, pid, name, url,
 * title, target, icon, iconOpen, open) and toString() (used by document.write). Own code: the
 * nodes are drawn as an indented list; which folders are open is decided on the server, since
 * TreeTag adds only the children of the folders along the opened path.
 * The web app gets this file at its root (war plugin webResources, jetty:run resourceBases).
 */
function dTree(objName) {
	this.nodes = [];
}

dTree.prototype.add = function(id, pid, name, url, title, target, icon, iconOpen, open) {
	this.nodes.push({ id: String(id), pid: String(pid), name: name, url: url, icon: icon, iconOpen: iconOpen,
		open: open === true || open === 'true' });
};

// the nodes under pid, each followed by its own children
dTree.prototype.children = function(pid) {
	var str = '';
	for (var i = 0; i < this.nodes.length; i++) {
		var n = this.nodes[i];
		if (n.pid != pid)
			continue;
		var icon = (n.open && n.iconOpen) ? n.iconOpen : n.icon;
		str += '<div style="margin-left:' + (pid == '-1' ? 0 : 16) + 'px; white-space:nowrap">'
			+ (icon ? '<img src="' + icon + '" alt=""/> ' : '')
			+ (n.url ? '<a href="' + n.url + '">' + n.name + '</a>' : n.name)
			+ this.children(n.id) + '</div>';
	}
	return str;
};

dTree.prototype.toString = function() {
	return '<div class="dtree">' + this.children('-1') + '</div>';
};
