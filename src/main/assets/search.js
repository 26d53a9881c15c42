/* Parses a video result page and reports to the "local_search" bridge: post(links, resultJson,
   content, pageTag) with the results, or error(code): -1 a verification page, -2 no result
   container, -3 a container without results. Injected through a javascript: URL, so every
   statement ends with a semicolon and no line comments are used. */
(function () {
    function textOf(node) {
        return node ? (node.innerText || node.textContent || '').replace(/\s+/g, ' ').trim() : '';
    }

    function seconds(dur) {
        var parts = dur.split(':');
        var total = 0;
        for (var i = 0; i < parts.length; i++) {
            total = total * 60 + parseInt(parts[i], 10);
        }
        return String(total);
    }

    function blockOf(anchor, root) {
        var node = anchor;
        while (node.parentNode && node.parentNode !== root) {
            node = node.parentNode;
        }
        return node;
    }

    function iconOf(block) {
        var images = block.getElementsByTagName('img');
        for (var i = 0; i < images.length; i++) {
            var src = images[i].getAttribute('src') || '';
            var lazy = images[i].getAttribute('data-src') || '';
            if (src.indexOf('image/gif') >= 0 && lazy) {
                return lazy;
            }
            if (src) {
                return src;
            }
        }
        return '';
    }

    function parse() {
        var bodyText = textOf(document.body);
        if (document.getElementById('captcha-form') || /unusual traffic/i.test(bodyText)) {
            window.local_search.error(-1);
            return;
        }
        var root = document.getElementById('rso') || document.getElementById('search');
        if (!root) {
            window.local_search.error(-2);
            return;
        }
        var anchors = root.querySelectorAll('a[href]');
        var items = [];
        var links = [];
        var seen = [];
        for (var i = 0; i < anchors.length; i++) {
            var anchor = anchors[i];
            var heading = anchor.querySelector('h3');
            var url = anchor.href;
            if (!heading || url.indexOf('http') !== 0 || seen.indexOf(url) >= 0) {
                continue;
            }
            seen.push(url);
            var block = blockOf(anchor, root);
            var durText = '';
            var postText = '';
            var spans = block.querySelectorAll('span, div');
            for (var j = 0; j < spans.length; j++) {
                var t = textOf(spans[j]);
                if (!durText && /^\d{1,2}:\d{2}(:\d{2})?$/.test(t)) {
                    durText = t;
                } else if (!postText && t.length < 40 && /(ago|\d{4})$/.test(t)) {
                    postText = t;
                }
            }
            items.push({
                title: textOf(heading),
                url: url,
                durText: durText,
                durTime: durText ? seconds(durText) : '',
                postText: postText,
                postTime: postText,
                icon: iconOf(block)
            });
            links.push(url);
        }
        if (items.length === 0) {
            window.local_search.error(-3);
            return;
        }
        window.local_search.post(JSON.stringify(links), JSON.stringify(items), '', root.id);
    }

    window.parseSearchHtml = parse;
})();
